package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

/**
 * A row of the mail attachment list: the type icon and the file name.
 */
public class MailListItem {

    private int imageType;
    private String fileName;

    public MailListItem(int imageType, String fileName) {
        this.imageType = imageType;
        this.fileName = fileName;
    }

    public int getImageType() {
        return imageType;
    }

    public String getFileName() {
        return fileName;
    }
}
