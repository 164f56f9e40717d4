/*
 * Holds the stats of one item as plain int fields behind getters and setters, plus an optional
 * list of attached child items. Hero sums each stat over its worn items and their children. When
 * equipping, Hero stores a copy made by copy, so the bag stack and the worn item are separate
 * objects. The child list is created lazily, so code that walks it goes through childCount, which
 * treats a missing list as empty.
 */
package velravan;

import java.util.Vector;

public final class Equipment {
	private int level;
	private int type;
	private int itemId;
	private String name;
	private int grade;
	private int owner;
	private int quantity;
	private int slot;
	private int attack;
	private int rarity;
	private int speed;
	private int hp;
	private int move;
	private int initiative;
	private int armor;
	private int evasion;
	private int range;
	private int cost;
	private String tag;
	private int agility;
	private int luck;
	private int count;
	private int maxWear;
	/**
	 * Null until the first addChild, and getChildren returns that null, so iterate with childCount
	 * rather than reading the Vector directly.
	 */
	private Vector children;

	public final int getLevel() {
		return this.level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final int getOwner() {
		return this.owner;
	}

	public final void setOwner(int owner) {
		this.owner = owner;
	}

	public final int getArmor() {
		return this.armor;
	}

	public final void setArmor(int armor) {
		this.armor = armor;
	}

	public final int getEvasion() {
		return this.evasion;
	}

	public final void setEvasion(int evasion) {
		this.evasion = evasion;
	}

	public final int getGrade() {
		return this.grade;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final int getQuantity() {
		return this.quantity;
	}

	public final void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public final void setGrade(int grade) {
		this.grade = grade;
	}

	public final int getCount() {
		return this.count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final int getItemId() {
		return this.itemId;
	}

	public final void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public final int getMove() {
		return this.move;
	}

	public final void setMove(int move) {
		this.move = move;
	}

	public final int getSlot() {
		return this.slot;
	}

	public final void setSlot(int slot) {
		this.slot = slot;
	}

	public final int getRarity() {
		return this.rarity;
	}

	public final void setRarity(int rarity) {
		this.rarity = rarity;
	}

	public final int getAttack() {
		return this.attack;
	}

	public final void setAttack(int attack) {
		this.attack = attack;
	}

	public final int getSpeed() {
		return this.speed;
	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getHp() {
		return this.hp;
	}

	public final void setHp(int hp) {
		this.hp = hp;
	}

	public final int getInitiative() {
		return this.initiative;
	}

	public final void setInitiative(int initiative) {
		this.initiative = initiative;
	}

	public final int getType() {
		return this.type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final int getRange() {
		return this.range;
	}

	public final void setRange(int range) {
		this.range = range;
	}

	public final int getCost() {
		return this.cost;
	}

	public final void setCost(int cost) {
		this.cost = cost;
	}

	public final int getMaxWear() {
		return this.maxWear;
	}

	public final void setMaxWear(int maxWear) {
		this.maxWear = maxWear;
	}

	public final int getAgility() {
		return this.agility;
	}

	public final void setAgility(int agility) {
		this.agility = agility;
	}

	public final int getLuck() {
		return this.luck;
	}

	public final void setLuck(int luck) {
		this.luck = luck;
	}

	public final Vector getChildren() {
		return this.children;
	}

	/**
	 * Creates the list with room for three on first use, then appends. The same child may be added
	 * more than once, and each add counts separately in Hero's stat sums.
	 */
	public final void addChild(Equipment child) {
		if (this.children == null)
			this.children = new Vector(3);
		this.children.addElement(child);
	}

	/**
	 * Returns 0 while the list is null, which is what lets copy and Hero loop over children with
	 * no null check.
	 */
	public final int childCount() {
		return this.children == null ? 0 : this.children.size();
	}

	// The copy always starts with a count of 1; children are shared, not cloned.
	public static Equipment copy(Equipment src) {
		Equipment dst = new Equipment();
		dst.setLevel(src.getLevel());
		dst.setMove(src.getMove());
		// Read straight from the field because tag has a setter but no getter.
		dst.setTag(src.tag);
		dst.setSlot(src.getSlot());
		dst.setRarity(src.getRarity());
		dst.setAttack(src.getAttack());
		dst.setSpeed(src.getSpeed());
		dst.setGrade(src.getGrade());
		dst.setName(src.getName());
		dst.setItemId(src.getItemId());
		dst.setHp(src.getHp());
		dst.setQuantity(src.getQuantity());
		dst.setInitiative(src.getInitiative());
		dst.setType(src.getType());
		dst.setCount(1);
		dst.setRange(src.getRange());
		dst.setCost(src.getCost());
		dst.setOwner(src.getOwner());
		dst.setArmor(src.getArmor());
		dst.setEvasion(src.getEvasion());
		dst.setLuck(src.getLuck());
		dst.setAgility(src.getAgility());
		// The guard keeps a childless source from reaching its null list and leaves the copy's
		// list null as well. Otherwise addChild builds a new Vector in the copy, so later adding
		// or removing children on one item does not change the other's list.
		if (src.childCount() != 0) {
			int count = src.childCount();
			for (int i = 0; i < count; i++) {
				Equipment child = (Equipment) src.getChildren().elementAt(i);
				dst.addChild(child);
			}
		}
		return dst;
	}
}
