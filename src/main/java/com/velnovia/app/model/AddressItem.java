package com.velnovia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One address from the postcode lookup: its street, its place (ending with the town) and, when
 * known, its postcode. item_checked marks the one picked in the list.
 */
public class AddressItem implements Parcelable {

    public String address_id, address_location, address_place, postalCode;
    public boolean item_checked;

    public AddressItem() {
    }

    protected AddressItem(Parcel in) {
        address_id = in.readString();
        address_location = in.readString();
        address_place = in.readString();
        postalCode = in.readString();
        item_checked = in.readByte() != 0;
    }

    public static final Creator<AddressItem> CREATOR = new Creator<AddressItem>() {
        @Override
        public AddressItem createFromParcel(Parcel in) {
            return new AddressItem(in);
        }

        @Override
        public AddressItem[] newArray(int size) {
            return new AddressItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address_id);
        dest.writeString(address_location);
        dest.writeString(address_place);
        dest.writeString(postalCode);
        dest.writeByte((byte) (item_checked ? 1 : 0));
    }
}
