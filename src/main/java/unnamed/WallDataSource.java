/*
 * Contract for feeding walls or a single wall to a view, removing posts and labelling it.
 */
package unnamed;

import com.valrivel.shared.wall.WallTransferrable;

import java.util.Vector;

public interface WallDataSource {
    void removePost(String wallId, long postId);

    String getLabel();

    void setItems(Vector walls);

    void setSource(WallTransferrable wall);
}
