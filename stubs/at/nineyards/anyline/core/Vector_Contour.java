// Stand-in for the native engine binding's contour vector (the engine is not part of this
// project): an indexed list of Contour.
package at.nineyards.anyline.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Vector_Contour {

    private final List<Contour> contours;

    public Vector_Contour(Collection<Contour> contours) {
        this.contours = new ArrayList<>(contours);
    }

    public int size() {
        return contours.size();
    }

    public Contour get(int index) {
        return contours.get(index);
    }
}
