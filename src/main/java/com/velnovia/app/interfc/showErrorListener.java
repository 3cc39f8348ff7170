/*
 * Single callback that hands one boolean status to the implementer.
 */
package com.velnovia.app.interfc;

public interface showErrorListener{
    void setErrorStatus(boolean status);
}
