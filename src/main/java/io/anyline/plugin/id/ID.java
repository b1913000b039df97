package io.anyline.plugin.id;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the ID results.
 */
public abstract class ID {

    /**
     * The date formats the engine writes dates in.
     */
    private static final String[] DATE_PATTERNS = {"dd.MM.yyyy", "yyyy-MM-dd", "dd/MM/yyyy"};

    public ID() {
    }

    /**
     * @return the confidence of each field of this result
     */
    public abstract IDFieldConfidences getFieldConfidences();

    /**
     * @return the date the string gives in one of the engine's date formats, or null for a null,
     * empty or unreadable string
     */
    protected Date parseDateObject(String date) {
        // Blank input gives null rather than trying the patterns.
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        String text = date.trim();
        for (String pattern : DATE_PATTERNS) {
            // A new format per try, since SimpleDateFormat keeps state between parses.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects "31.02.2020" instead of rolling it into March.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date parsed = format.parse(text, position);
            // The whole text must be read, so "01.02.2020x" matches no pattern.
            if (parsed != null && position.getIndex() == text.length()) {
                return parsed;
            }
        }
        return null;
    }
}
