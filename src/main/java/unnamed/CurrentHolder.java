package unnamed;

/**
 * Holds one current Dictionary, which this pair of methods reads and replaces.
 */
public interface CurrentHolder {
   Dictionary getCurrent();

   void setCurrent(Dictionary current);
}
