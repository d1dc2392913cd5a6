/*
 * Checks that RoomStateModel keeps its top and un-disturb flags per room id. A change saved on one
 * room's model must be read back when that room is fetched again, and must not show on the other
 * room.
 */
package com.ixdedex.mobiletalk.ui.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomStateModelTest {

    @Test
    public void pinAndMuteAreKeptPerRoom() {
        RoomStateModel.getRoomStateModel("room1").setTop(true).save();
        RoomStateModel.getRoomStateModel("room2").setUnDisturb(true).save();

        RoomStateModel room1 = RoomStateModel.getRoomStateModel("room1");
        assertTrue(room1.isTop());
        assertFalse(room1.isUnDisturb());
        RoomStateModel room2 = RoomStateModel.getRoomStateModel("room2");
        assertFalse(room2.isTop());
        assertTrue(room2.isUnDisturb());

        // The setters chain, so both flags change before one save; fresh getRoomStateModel calls
        // read both back.
        room1.setTop(false).setUnDisturb(true).save();
        assertFalse(RoomStateModel.getRoomStateModel("room1").isTop());
        assertTrue(RoomStateModel.getRoomStateModel("room1").isUnDisturb());
    }
}
