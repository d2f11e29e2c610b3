/*
 * Groups ways of finding an image for a game element given a size, attribute object and
 * controller. Each strategy reports an image name and tries to load an image, returning null when
 * it cannot. The two single strategies look the name up in the game plugin's library, one with a
 * '~' prefix and one without, and swallow loading failures by printing them and returning null.
 * The composite runs its strategies in order and uses the controller's image holder as a cache
 * keyed by image name, so later requests for a known name skip loading.
 */
package gub.plugins.game.fne.gp;

import gub.GameBoardController;
import gub.Util;

import java.awt.Image;
import java.util.List;

// composite strategies allow checking every strategy, one at a time, until
// one returns a non-null image.
public class FNEImageStrategy {
    interface ImageStrategy<AttributeType,ControllerType extends GameBoardController> {
        public Image getImage(int size,AttributeType attribs,ControllerType controller);
        public String getImageName(AttributeType attribs,ControllerType controller);
    }

    /**
     * Being non-static inner classes, these strategies need an enclosing FNEImageStrategy instance
     * to be constructed.
     */
    public class PluginDirectoryStrategy<AttributeType,ControllerType extends GameBoardController> implements ImageStrategy<AttributeType,ControllerType> {
        private String imageName;

        public PluginDirectoryStrategy() {
            this("");
        }
        
        public PluginDirectoryStrategy(String imageName) {
            this.imageName = imageName;
        }

        public Image getImage(int size,AttributeType attribs,ControllerType controller) {
            // The name is looked up with a '~' prefix, unlike LibraryStrategy, which uses it bare.
            if (Util.existsInLibrary(controller.getGamePlugin().getPluginId(),"~" + imageName)) {
                try {
                    return Util.loadLibraryImage(controller.getGamePlugin().getPluginId(),"~" + imageName).getImage();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                    return null;
                }
            }
            else {
                return null;
            }
        }

        public String getImageName(AttributeType attribs,ControllerType controller) {
            return imageName;
        }
    }

    public class CompositeStrategy<AttributeType,ControllerType extends GameBoardController> implements ImageStrategy<AttributeType,ControllerType> {
        List<ImageStrategy> strategies;

        /**
         * processingName tracks the name now being tried. When a later strategy reports a
         * different name, the previous name is stored with a null image to mark the miss, and if
         * the new name is already in the holder its stored entry is returned at once, even a null
         * one. For example, with names x, x, y where both x strategies fail, x is stored as null
         * before y is tried. A miss on the last name tried is not stored.
         */
        public Image getImage(int size,AttributeType attribs,ControllerType controller) {
            String processingName = "";

            for (ImageStrategy strategy : strategies) {
                String newName = strategy.getImageName(attribs,controller);

                if (!processingName.equals("") && !processingName.equals(newName)) {
                    controller.getImageHolder().put(processingName,null);
                }

                if (!processingName.equals(newName)) {
                    processingName = newName;

                    if (controller.getImageHolder().keySet().contains(processingName)) {
                        return (Image) controller.getImageHolder().get(processingName);
                    }
                }

                Image im = strategy.getImage(size,attribs,controller);

                if (im != null) {
                    controller.getImageHolder().put(processingName,im);
                    return im;
                }
            }

            return null;
        }

        public String getImageName(AttributeType attribs,ControllerType controller) {
            // With no strategies the name is empty; otherwise the composite takes the name of its
            // first strategy.
            if (strategies.size() == 0) {
                return "";
            } else {
                return strategies.get(0).getImageName(attribs,controller);
            }
        }
    }

    public class LibraryStrategy<AttributeType,ControllerType extends GameBoardController> implements ImageStrategy<AttributeType,ControllerType> {
        private String imageName;

        public LibraryStrategy() {
            this("");
        }

        public LibraryStrategy(String imageName) {
            this.imageName = imageName;
        }

        public Image getImage(int size,AttributeType attribs,ControllerType controller) {
            // Unlike PluginDirectoryStrategy, the name is used bare, with no '~' prefix.
            if (Util.existsInLibrary(controller.getGamePlugin().getPluginId(),imageName)) {
                try {
                    return Util.loadLibraryImage(controller.getGamePlugin().getPluginId(),imageName).getImage();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                    return null;
                }
            }
            else {
                return null;
            }
        }

        public String getImageName(AttributeType attribs,ControllerType controller) {
            return imageName;
        }
    }
}
