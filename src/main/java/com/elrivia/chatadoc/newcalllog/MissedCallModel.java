/*
 * Plain holder for one missed-call row: DBHelper fills it from the callhistory columns, and
 * MissedCallAdapter reads it to fill a list item.
 */
package com.elrivia.chatadoc.newcalllog;

public class MissedCallModel {
    /**
     * Holds the value of the hcpId column, not a separately stored name.
     */
    private String docName;
    private String apptId;
    private String timeDate;
    private String hcpImage;

    public String getHcpImage() {
        return hcpImage;
    }

    public void setHcpImage(String hcpImage) {
        this.hcpImage = hcpImage;
    }



    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getApptId() {
        return apptId;
    }

    public void setApptId(String apptId) {
        this.apptId = apptId;
    }

    public String getTimeDate() {
        return timeDate;
    }

    public void setTimeDate(String timeDate) {
        this.timeDate = timeDate;
    }
}
