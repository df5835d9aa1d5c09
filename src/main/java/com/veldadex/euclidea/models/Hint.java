/*
 * Data holder for one hint of a level: its type string, level id and hint id, localized fact and
 * link texts, and an ordered list of tool-type codes. The HINT_TYPE constants are the accepted
 * type strings. The TOOL_TYPE constants are one-character tool codes.
 */
package com.veldadex.euclidea.models;

import java.util.ArrayList;

/*
    METHOD        Method
    FACT          Fact
    SEQ           Seq
    DRAFT         Draft
    E_METHOD      EMethod
    E_FACT        EFact
    E_SEQ         ESeq
    E_DRAFT       EDraft
    L_SEQ         LSeq
    V_STAR        VStar
*/


public class Hint {
    public static final String HINT_TYPE_METHOD = "Method";
    public static final String HINT_TYPE_EMETHOD = "EMethod";
    public static final String HINT_TYPE_FACT = "Fact";
    public static final String HINT_TYPE_EFACT = "EFact";
    public static final String HINT_TYPE_SEQ = "Seq";
    public static final String HINT_TYPE_ESEQ = "ESeq";
    public static final String HINT_TYPE_LSEQ = "LSeq";
    public static final String HINT_TYPE_DRAFT = "Draft";
    public static final String HINT_TYPE_EDRAFT = "EDraft";
    public static final String HINT_TYPE_VSTAR = "VStar";
    public static final String TOOL_TYPE_POINT = ".";
    public static final String TOOL_TYPE_LINE = "I";
    public static final String TOOL_TYPE_PERP = "L";
    public static final String TOOL_TYPE_COMPASS = "Q";
    public static final String TOOL_TYPE_PBISECT = "+";
    public static final String TOOL_TYPE_ABISECT = "A";
    public static final String TOOL_TYPE_PARALLEL = "Z";
    public static final String TOOL_TYPE_CIRCLE = "O";

    // properties
    public String hintType;
    public String levelId;
    public String hintId;

    public String localizedFactTitle;
    public String localizedLinkFrom;
    public String localizedLinkText;
    public String localizedLink;

    /**
     * Starts as an empty list, so a newly built Hint can have codes appended to it without a null
     * check.
     */
    public ArrayList<String> toolTypeSequence = new ArrayList<>();

    public Hint()
    {
        // Same as Java's default value; hintId stays null until a caller assigns it.
        hintId = null;
    }
}
