/*
 * Serializable holder for one availability block, with Long approved start and end times plus
 * appointment, status and title strings.
 */
package com.elrivia.chatadoc.structure;

import java.io.Serializable;

public class CallAvailabilityBlockDTO implements Serializable {
    public Long approvedStartTime, approvedEndTime;
    public String AppointmentId, BlockStatus, blockTitle;

}
