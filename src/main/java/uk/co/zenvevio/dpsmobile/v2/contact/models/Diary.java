/*
 * Holds one int diary id for RBody; the setter unboxes its Integer argument, so null throws.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;

class Diary implements Serializable {
    private int diaryId;

    public int getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(Integer diaryId) {
        this.diaryId = diaryId;
    }
}
