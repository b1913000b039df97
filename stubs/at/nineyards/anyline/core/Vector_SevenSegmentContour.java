// Stand-in for the native engine binding's seven-segment contour vector (the engine is not part of
// this project): an indexed list of SevenSegmentContour.
package at.nineyards.anyline.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Vector_SevenSegmentContour {

    private final List<SevenSegmentContour> contours;

    public Vector_SevenSegmentContour(Collection<SevenSegmentContour> contours) {
        this.contours = new ArrayList<>(contours);
    }

    public int size() {
        return contours.size();
    }

    public SevenSegmentContour get(int index) {
        return contours.get(index);
    }
}
