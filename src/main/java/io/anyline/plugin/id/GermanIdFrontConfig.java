package io.anyline.plugin.id;

/**
 * Scan a German ID front.
 */
@Deprecated
public class GermanIdFrontConfig extends IdConfig {
}
