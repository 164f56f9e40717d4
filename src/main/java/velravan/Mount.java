/*
 * Stores a mount's stats through plain getters and setters; power is the only derived value,
 * adding 20 per level to the base power.
 */
package velravan;

public final class Mount {
	private int maxHp;
	private String name;
	private int atk;
	private int spd;
	private int grow;
	private int def;
	private int mag;
	private int res;
	private int hitRate;
	/**
	 * Base power is read only through getPower, which adds the level bonus.
	 */
	private int basePower;
	private int cost;
	private int limit;
	/**
	 * Level starts at 0, so a new mount's power equals its base power until setLevel is called.
	 */
	private int level = 0;

	public final int getLevel() {
		return this.level;
	}

	/**
	 * Accepts any int without a range check, and getPower reflects it at once.
	 */
	public final void setLevel(int level) {
		this.level = level;
	}

	public final int getLimit() {
		return this.limit;
	}

	public final void setLimit(int limit) {
		this.limit = limit;
	}

	public final int getCost() {
		return this.cost;
	}

	public final void setCost(int cost) {
		this.cost = cost;
	}

	/**
	 * With base power 100 and level 3, this gives 100 + 3 * 20 = 160.
	 */
	public final int getPower() {
		return this.basePower + this.level * 20;
	}

	/**
	 * Sets only the base, so getPower's result still includes the current level bonus.
	 */
	public final void setBasePower(int basePower) {
		this.basePower = basePower;
	}

	public final int getHitRate() {
		return this.hitRate;
	}

	public final void setHitRate(int hitRate) {
		this.hitRate = hitRate;
	}

	public final int getResist() {
		return this.res;
	}

	public final void setResist(int resist) {
		this.res = resist;
	}

	public final int getSpeed() {
		return this.spd;
	}

	public final void setSpeed(int speed) {
		this.spd = speed;
	}

	public final int getMagic() {
		return this.mag;
	}

	public final void setMagic(int magic) {
		this.mag = magic;
	}

	public final int getAttack() {
		return this.atk;
	}

	public final void setAttack(int attack) {
		this.atk = attack;
	}

	public final int getDefense() {
		return this.def;
	}

	public final void setDefense(int defense) {
		this.def = defense;
	}

	public final int getMaxHp() {
		return this.maxHp;
	}

	public final void setMaxHp(int maxHp) {
		this.maxHp = maxHp;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getGrowthRate() {
		return this.grow;
	}

	public final void setGrowthRate(int growthRate) {
		this.grow = growthRate;
	}
}
