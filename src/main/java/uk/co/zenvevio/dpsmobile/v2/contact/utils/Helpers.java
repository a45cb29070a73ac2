/*
 * Singleton holding a Context, with one helper that builds initials from a name and another that
 * assembles a JSON record for an outbound call by string concatenation. A public static callState
 * flag is also kept here for any class to read or set.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.utils;

import android.content.Context;

public class Helpers {

    private Context context;
    private static Helpers helpers;
    /**
     * Public and static, so it is shared process-wide; nothing in this class reads or writes it.
     */
    public static boolean callState;


    private Helpers(Context context) {
        this.context = context;
    }

    /**
     * The first Context passed is kept; later calls return the same instance whatever Context they
     * pass.
     */
    public static Helpers getInstance(Context context) {
        if (helpers == null) {
            helpers = new Helpers(context);
        }
        return helpers;
    }

    /**
     * Splits on single spaces and takes the first letters of the first and last parts: "Mary Ann
     * Smith" gives "MS" and "Cher" gives "C". An empty name, or one starting with a space, leaves
     * the first part empty, so charAt(0) throws.
     */
    public String getInitials(String name) {
        String[] initials = name.split(" ");
        String ini = "";
        char n1 = initials[0].charAt(0);
        if (initials.length > 1) {
            char l1 = initials[initials.length - 1].charAt(0);
            ini = n1 + "" + l1;
        } else {
            ini = n1 + "";
        }
        return ini;
    }

    /**
     * userId, token, fileNo, timeEst, rate and charge are inserted unquoted, so they must already
     * be valid JSON values such as numbers. number, date and action are quoted but not escaped.
     * Every other field is a fixed value.
     */
    public String getJSONString(String userId, String token, String fileNo, String number,
                                String date, String action, int timeEst, String rate, double charge) {

        return "{\n" +
                "  \"BranchID\":" + userId + ",\n" +
                "  \"AppID\":" + token + ",\n" +
                "  \"FileID\":" + fileNo + ",\n" +
                "  \"TaskFor\": \"" + number + "\",\n" +
                "  \"RECTYPE\": \"5\",\n" +
                "  \"DATEDN\": \"" + date + "\",\n" +
                "  \"ColumnFolderId\": \"6\",\n" +
                "  \"Note\": \"Out bound call\",\n" +
                "  \"AppCode\":\"" + action + "\",\n" +
                "  \"Password\": \"\",\n" +
                "  \"NewPassword\": \"\",\n" +
                "  \"ConfirmPassword\": \"\",\n" +
                "  \"ItemUnits\":" + timeEst + ",\n" +
                "  \"ItemRate\":" + rate + ",\n" +
                "  \"ItemValue\":" + charge + ",\n" +
                "  \"ExtraItemUnits\": 0,\n" +
                "  \"ExtraItemRate\": 0,\n" +
                "  \"ExtraItemValue\": 0,\n" +
                "  \"ExtraRecTypeValue\": 12,\n" +
                "  \"MatterReferenceNo\": \"ABC003/667\",\n" +
                "  \"Letter\": \"\",\n" +
                "  \"WorkflowActions\": \"Complete\",\n" +
                "  \"Attachments\": [\n" +
                "    \n" +
                "  ],\n" +
                "  \"Template\": null,\n" +
                "  \"ProcessAttachment\": false,\n" +
                "  \"UseDefaultNote\": false,\n" +
                "  \"AnchorType\": null,\n" +
                "  \"ClassId\": 3,\n" +
                "  \"SubClassId\": 2,\n" +
                "  \"Uncharge\": false,\n" +
                "  \"TelephoneAdvice\": false,\n" +
                "  \"eBilling\": \"None\",\n" +
                "  \"WorkType\": 0,\n" +
                "  \"EBillingPhaseID\": 0,\n" +
                "  \"EBillingActivityID\": 0,\n" +
                "  \"EBillingTaskID\": 0,\n" +
                "  \"inboxId\": null\n" +
                "}";

    }
}
