/*
 * Serializable schedule span with start/end strings and a list of slots, created by the
 * constructor so a new instance starts empty rather than null.
 */
package com.elrivia.chatadoc.structure;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleDTO implements Serializable {
    public String DateStartTime, DateEndTime;
    public ArrayList<ScheduleSlotDTO> scheduleSlotDTOs;

    public ScheduleDTO() {
        this.scheduleSlotDTOs = new ArrayList<>();
    }
}
