/*
 * Static one-line string helpers, grouped by shape: joining two or three strings, appending two
 * strings or an int and a suffix to a caller's StringBuilder and returning its whole contents, and
 * appending a scaled float in place. The methods within a group have identical bodies, so callers
 * may use any of them. The StringBuilder overloads change the builder they are given, so repeated
 * calls on one builder keep adding to it.
 */
package text;

/**
 * StringBuilder helpers shared by the screens.
 * Shapes: a + b; a + b + c; sb + a + b; sb + int + s; sb += v / scale + s; prefix + n.
 */
public final class TextFormatter {

    // a + b
    public static String join(String a, String b) { return a + b; }
    /**
     * A null argument is joined as the text "null" and is not rejected; for example, (null, "x")
     * gives "nullx".
     */
    public static String formatPair(String a, String b) { return a + b; }
    public static String concat(String a, String b) { return a + b; }
    public static String joinPath(String a, String b) { return a + b; }
    public static String withExtension(String a, String b) { return a + b; }

    // a + b + c
    public static String concat(String a, String b, String c) { return a + b + c; }
    /**
     * The strings are joined left to right with no separator.
     */
    public static String wrap(String a, String b, String c) { return a + b + c; }

    // sb + a + b
    public static String appendAll(StringBuilder sb, String a, String b) { return sb.append(a).append(b).toString(); }
    /**
     * Returns everything in the builder, including text it held before the call. For example, if
     * sb holds "x", then a = "y" and b = "z" return "xyz", and sb keeps "xyz" for the next call.
     */
    public static String join(StringBuilder sb, String a, String b) { return sb.append(a).append(b).toString(); }
    public static String concat(StringBuilder sb, String a, String b) { return sb.append(a).append(b).toString(); }
    public static String appendToString(StringBuilder sb, String a, String b) { return sb.append(a).append(b).toString(); }
    public static String joinParts(StringBuilder sb, String a, String b) { return sb.append(a).append(b).toString(); }
    public static String formatName(StringBuilder sb, String a, String b) { return sb.append(a).append(b).toString(); }
    public static String buildWithText(StringBuilder sb, String a, String b) { return sb.append(a).append(b).toString(); }

    // sb + int + s
    public static String build(StringBuilder sb, int v, String s) { return sb.append(v).append(s).toString(); }
    /**
     * The int is appended as decimal text: v = 12 and s = " km" on an empty builder give "12 km".
     */
    public static String formatIntWithUnit(StringBuilder sb, int v, String s) { return sb.append(v).append(s).toString(); }
    public static String appendCount(StringBuilder sb, int v, String s) { return sb.append(v).append(s).toString(); }
    public static String formatCount(StringBuilder sb, int v, String s) { return sb.append(v).append(s).toString(); }
    public static String appendAndBuild(StringBuilder sb, int v, String s) { return sb.append(v).append(s).toString(); }
    public static String format(StringBuilder sb, int v, String s) { return sb.append(v).append(s).toString(); }
    public static String buildWithInt(StringBuilder sb, int v, String s) { return sb.append(v).append(s).toString(); }

    // sb += v / scale + s
    public static void formatFloat(float v, float scale, StringBuilder sb, String s) { sb.append(v / scale).append(s); }
    /**
     * This uses float division and then Float.toString: v = 1500 and scale = 1000 append "1.5". A
     * scale of 0 appends Infinity or NaN instead of throwing. Nothing is returned, so the result
     * stays in sb.
     */
    public static void appendScaledValue(float v, float scale, StringBuilder sb, String s) { sb.append(v / scale).append(s); }
    public static void appendScaled(float v, float scale, StringBuilder sb, String s) { sb.append(v / scale).append(s); }
    public static void appendDivided(float v, float scale, StringBuilder sb, String s) { sb.append(v / scale).append(s); }
    public static void appendDecimal(float v, float scale, StringBuilder sb, String s) { sb.append(v / scale).append(s); }

    // prefix + n
    public static String concat(int n, String prefix) { return prefix + n; }
}
