/*
 * Holds one int, set at construction and readable only through getValue.
 */
package velravan;

public final class IntHolder
{
   private int value;

   public IntHolder(int value)
   {
      this.value = value;
   }

   public final int getValue()
   {
      return value;
   }
}
