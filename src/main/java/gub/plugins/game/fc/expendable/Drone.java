/*
 * Defines drone expendable types as shared singletons, plus the fixed choice list the rack editor
 * offers for drone boxes. The private constructors pass drone-specific constants to
 * ExpendableTypeDef, and the boolean form swaps in alternate values for the anti-drone instance.
 * The list holds the empty choice followed by the standard drone.
 */
package gub.plugins.game.fc.expendable;

/**
 * The drone class holds the definition of a drone.
 */
public class Drone extends ExpendableTypeDef {
   private static final long serialVersionUID = 5394435031243127118L;
   static ExpendableTypeWrapper[] drones;
    public static final Drone drone = new Drone();
    public static final Drone antiDrone = new Drone(true);
    static {
       drones = new ExpendableTypeWrapper[2];
       drones[0] = ExpendableTypeWrapper.emptyWrapper;
       drones[1] = new ExpendableTypeWrapper(drone);
    }

    /**
     * The list of drones.
     */
    public static ExpendableTypeWrapper[] getDroneWrapperList() { return drones; }

    /**
     * Construct a drone.
     */
    private Drone() {
        super(ExpendableType.DRONE, "DRONE", 24, 4, 12, 1);
    }
    private Drone(boolean antiDrone) {
        super(ExpendableType.DRONE, "DRONE", antiDrone?128:24, antiDrone?1:4, 12, (float)(antiDrone?.5:1.0));
    }
    public String toString() { return "Drone";  }
}
