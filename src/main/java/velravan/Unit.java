package velravan;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Unit extends AnimatedSprite {
   public String unitName;
   public int level;
   public int attack;
   public int defense;
   public int speed;
   public int moveRange;
   public int agility;
   public int magic;
   public Vector skills = new Vector(5);
   public int actionPoints;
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
   private byte status = 0;
   private int[] path;

   public final int[] isRunning() {
      return this.path;
   }

   public final void setPath(int[] path) {
      this.path = path;
   }

   public final int advanceFrame() {
      return this.maxMp;
   }

   public final int currentFrame() {
      return this.attackRange;
   }

   public final int getFrameCount() {
      return this.cost;
   }

   public final int isPerFrameTiming() {
      return this.range;
   }

   public final Mount getHitCount() {
      return this.weapon;
   }

   public final int getActionPoints() {
      return this.actionPoints;
   }

   public final void getHitX(int actionPoints) {
      this.actionPoints = actionPoints;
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

   public final int getLevel() {
      return this.level;
   }

   public final void getHitY(int level) {
      this.level = level;
   }

   public final int getDefense() {
      return this.defense;
   }

   public final void getHitWidth(int defense) {
      this.defense = defense;
   }

   public final int getMoveRange() {
      return this.moveRange;
   }

   public final int getAgility() {
      return this.agility;
   }

   public final int getMagic() {
      return this.magic;
   }

   public final void getHitHeight(int attack) {
      this.attack = attack;
   }

   public int getAttack() {
      return this.attack;
   }

   public int getSpeed() {
      return this.speed;
   }

   public int getMaxHp() {
      return this.baseHp + this.bonusHp;
   }

   public int getMoveLeft() {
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
