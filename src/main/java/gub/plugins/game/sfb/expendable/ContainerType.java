/*
 * Holds one container's rack space, found by name through ExpendableType.getContainerType.
 */
package gub.plugins.game.sfb.expendable;

/**
 * A kind of container of an expendable type (a drone frame, a plasma-D round) and the rack space
 * one of them takes.
 */
public class ContainerType
{
  float size;

  public ContainerType(float size)
  {
    this.size = size;
  }

  public float getSize()
  {
    return size;
  }
}
