/*
 * Holds one unit's stats, skills, move path and status byte on top of AnimatedSprite's sprite
 * behaviour. Most members just store and return fields, while getMaxHp and getMoveLeft combine
 * several fields. The non-final getters, such as getAttack, getSpeed and getArmor, can be
 * overridden by subclasses.
 */
package velravan;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Unit extends AnimatedSprite {
   public String unitName;
   public int attackBonus;
   public int attack;
   public int speedBonus;
   public int speed;
   public int moveRange;
   public int agility;
   public int level;
   /**
    * Starts with room for five skills and grows as addSkill appends; getSkills returns this same
    * Vector, so changes made through it affect the unit.
    */
   public Vector skills = new Vector(5);
   public int unitIndex;
   public int range;
   public int experience;
   public int maxMp;
   public int evasion;
   public int baseHp;
   public int moveLimit;
   public int initiative;
   public int armor;
   public Mount weapon;
   public int movedSteps;
   public int attackRange;
   public int moveBonus;
   public int hpRegen;
   public int bonusHp;
   public int cost;
   /**
    * Starts at 0 and changes only through setStatus.
    */
   private byte status = 0;
   /**
    * Stored and returned as the same array reference, and null until setPath is called.
    */
   private int[] path;

   public final int[] getPath() {
      return this.path;
   }

   public final void setPath(int[] path) {
      this.path = path;
   }

   public final int getMaxMp() {
      return this.maxMp;
   }

   public final int getAttackRange() {
      return this.attackRange;
   }

   public final int getCost() {
      return this.cost;
   }

   public final int getRange() {
      return this.range;
   }

   public final Mount getWeapon() {
      return this.weapon;
   }

   public final int getUnitIndex() {
      return this.unitIndex;
   }

   public final void setUnitIndex(int unitIndex) {
      this.unitIndex = unitIndex;
   }

   public final Vector getSkills() {
      return this.skills;
   }

   public final void addSkill(Mount skill) {
      this.skills.addElement(skill);
   }

   public Unit(String name, Image image) {
      super(name, image);
   }

   public final String getUnitName() {
      return this.unitName;
   }

   public final void setUnitName(String unitName) {
      this.unitName = unitName;
   }

   public final int getAttackBonus() {
      return this.attackBonus;
   }

   public final void setAttackBonus(int attackBonus) {
      this.attackBonus = attackBonus;
   }

   public final int getSpeedBonus() {
      return this.speedBonus;
   }

   public final void setSpeedBonus(int speedBonus) {
      this.speedBonus = speedBonus;
   }

   public final int getMoveRange() {
      return this.moveRange;
   }

   public final int getAgility() {
      return this.agility;
   }

   public final int getLevel() {
      return this.level;
   }

   public final void setAttack(int attack) {
      this.attack = attack;
   }

   public int getAttack() {
      return this.attack;
   }

   public int getSpeed() {
      return this.speed;
   }

   public int getMaxHp() {
      // Base plus bonus, so a base of 40 with a bonus of 5 gives 45.
      return this.baseHp + this.bonusHp;
   }

   public int getMoveLeft() {
      // Steps already taken are subtracted before the bonus is added, so a limit of 5 with 3 steps
      // moved and a bonus of 1 leaves 3. Nothing clamps the result, so it can drop below zero.
      return this.moveLimit - this.movedSteps + this.moveBonus;
   }

   public int getInitiative() {
      return this.initiative;
   }

   public int getArmor() {
      return this.armor;
   }

   public int getEvasion() {
      return this.evasion;
   }

   public final byte getStatus() {
      return this.status;
   }

   public final void setStatus(byte status) {
      this.status = status;
   }

   public final int getHpRegen() {
      return this.hpRegen;
   }
}
