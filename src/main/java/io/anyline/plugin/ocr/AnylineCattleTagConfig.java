package io.anyline.plugin.ocr;

/**
 * Configuration for scanning cattle tags; it has no options.
 */
public class AnylineCattleTagConfig extends AnylineOcrBaseConfig {

    /**
     * Starts with empty options; OcrScanPlugin tells it apart by its type alone.
     */
    public AnylineCattleTagConfig() {
        super();
    }
}
