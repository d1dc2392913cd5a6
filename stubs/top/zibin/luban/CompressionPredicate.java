package top.zibin.luban;

/**
 * Stand-in for Luban's filter (top.zibin:Luban 1.1.8; not served): false hands the image back
 * uncompressed.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
