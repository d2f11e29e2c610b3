package gub.charts;

import pd.pfranz.matrix.Matrix;

// Every Chart can be a Matrix or an image (path given in imagePath)
public class Chart {
    protected String name;
    protected String id;
    protected String imagePath;
    protected Matrix matrix;

    /**
     * A matrix chart leaves imagePath null, which is what makes isImageChart false.
     */
    public Chart(String id, String name, Matrix matrix) {
        this.name = name;
        this.id = id;
        this.matrix = matrix;
    }
    // for use with chart images given as a path
    public Chart(String id, String name, String pathToImage) {
        this.name = name;
        this.id = id;
        this.imagePath = pathToImage;
    }

    /**
     * Leaves every field null, so isImageChart is false and getMatrix returns null.
     */
    public Chart() {
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    public String getName() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }
    
    public String getImagePath()
  {
      return this.imagePath;
  }

    /**
     * An image chart has a null matrix, so callers check this before using getMatrix.
     */
    public boolean isImageChart() {
        return this.imagePath != null;
    }
}
