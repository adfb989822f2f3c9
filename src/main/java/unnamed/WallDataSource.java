package unnamed;

import com.valrivel.shared.wall.WallTransferrable;

import java.util.Vector;

/**
 * Receives a wall's posts and, through setSource, the wall itself.
 */
public interface WallDataSource {
    void addPost(String path, long date);

    String getLabel();

    void setItems(Vector newPosts);

    void setSource(WallTransferrable wall);
}
