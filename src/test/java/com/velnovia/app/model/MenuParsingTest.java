/*
 * Checks model parsing without a server: MenuItem.setJSONParams reads a menu reply held as a
 * string, and RestTimings turns dayid values into day names. Both setters return their object, so
 * each object is built and parsed in one expression.
 */
package com.velnovia.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the menu and opening-times screens rest on: a menu reply and the day names. */
@RunWith(RobolectricTestRunner.class)
public class MenuParsingTest {

    /**
     * The first dish sends max_order_limit and categoryid as strings and the second sends them as
     * numbers, so parsing must accept both. Only the second dish has an option group, and that
     * group's second option sets its own min_option and max_option.
     */
    private static final String MENU_REPLY = "{\"Message\":\"ok\",\"menu\":["
            + "{\"menuid\":\"9\",\"menu_name\":\"GARLIC BREAD\",\"menu_price\":\"3.50\","
            + "\"menu_description\":\"Toasted\",\"max_order_limit\":\"10\",\"categoryid\":\"2\",\"extra\":[]},"
            + "{\"menuid\":\"12\",\"menu_name\":\"MARGHERITA\",\"menu_price\":\"5.00\","
            + "\"menu_description\":\"Tomato\",\"max_order_limit\":10,\"categoryid\":2,\"extra\":["
            + "{\"id\":\"4\",\"name\":\"Size\",\"price\":\"0\",\"min_option\":\"1\",\"max_option\":\"1\",\"sub_extra\":["
            + "{\"id\":\"41\",\"name\":\"Large\",\"price\":\"1.50\"},"
            + "{\"id\":\"42\",\"name\":\"Family\",\"price\":\"3.00\",\"min_option\":\"0\",\"max_option\":\"2\"}]}]}]}";

    @Test
    public void menuReplyGivesPlainDishesAndOptionGroups() throws Exception {
        JSONArray menu = new JSONObject(MENU_REPLY).getJSONArray("menu");

        // has_extras is an int flag: 0 for an empty extra array here, and 1 for the dish that has
        // a group.
        MenuItem plain = new MenuItem().setJSONParams(menu.getJSONObject(0));
        assertEquals("9", plain.menu_id);
        assertEquals(10, plain.menu_maxOrderLimit);
        assertEquals(0, plain.has_extras);
        assertTrue(plain.allExtrasAttached.isEmpty());

        MenuItem withOptions = new MenuItem().setJSONParams(menu.getJSONObject(1));
        assertEquals(1, withOptions.has_extras);
        assertEquals(2, withOptions.menu_categoryId);
        // The group is an entry of its own marked as a header, and its options hang under
        // subExtrasAttached.
        ExtraItems group = withOptions.allExtrasAttached.get(0);
        assertTrue(group.isHeader);
        assertEquals("Size", group.exitem_name);
        assertEquals(2, group.subExtrasAttached.size());

        // An option with no min_option or max_option takes the group's values, 1 and 1, and takes
        // the group's name as title_name.
        ExtraItems inherits = group.subExtrasAttached.get(0);
        assertEquals("Large", inherits.exitem_name);
        assertEquals("1", inherits.exitem_min_option);
        assertEquals("1", inherits.exitem_max_option);
        assertEquals("Size", inherits.title_name);

        ExtraItems overrides = group.subExtrasAttached.get(1);
        assertEquals("0", overrides.exitem_min_option);
        assertEquals("2", overrides.exitem_max_option);
        // isHeader is compared as a Boolean object, so the option must carry FALSE, not null.
        assertEquals(Boolean.FALSE, overrides.isHeader);
    }

    @Test
    public void dayIdsOneToSevenNameMondayToSunday() throws Exception {
        String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        for (int i = 0; i < days.length; i++) {
            // dayid arrives as a string; the values 1 to 7 map in order to Monday through Sunday.
            RestTimings timing = new RestTimings().setJSONforCheck(new JSONObject()
                    .put("dayid", String.valueOf(i + 1))
                    .put("wortim_openingtime", "12:00 PM")
                    .put("wortim_closingtime", "10:00 PM"));
            assertEquals(days[i], timing.day_id);
            assertEquals("10:00 PM", timing.closing_time);
        }
        // Day 8, past the seven, and day 0 both give null rather than a name.
        assertNull(new RestTimings().setJSONforCheck(new JSONObject()
                .put("dayid", "8").put("wortim_openingtime", "").put("wortim_closingtime", "")).day_id);
        assertNull(new RestTimings().getDayName(0));
    }
}
