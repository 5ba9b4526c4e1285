/*
 * Serializable time slot holding Date bounds, a timezone string, an id, a star flag starting false
 * and an approved-appointment count starting at zero.
 */
package com.elrivia.chatadoc.structure;

import java.io.Serializable;
import java.util.Date;

public class ScheduleSlotDTO implements Serializable {

    public String SlotDeviceTimezone, slotId;
    public boolean slotStar = false;
    public Date slotFromTime, slotToTime;
    public int slotApprovedAppointmentCount = 0;

}
