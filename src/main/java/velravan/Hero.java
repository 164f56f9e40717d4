/*
 * A player unit that wears items, keeps mounts and has seven per-stat upgrade levels. Each stat
 * getter starts from the Unit base value. It adds the stat of every worn item and of that item's
 * children, plus an RpgUtil reward when the matching slot level is non-zero. equip checks type,
 * level and owner, then sends a worn item with the same id back to the bag. It wears a one-count
 * copy taken from the bag stack, then refreshes attackBonus and speedBonus from the new totals.
 */
package velravan;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Hero extends Unit {
	private Mount mount;
	private Vector items = new Vector();
	private Vector mounts;
	/**
	 * Indexes 0 to 6 feed attack, speed, max HP, move, initiative, armor and evasion. A level of 0
	 * means no reward, and level n asks for reward index n-1, so slotLevels[2] = 3 adds
	 * getRewardByType(2, 2) to max HP.
	 */
	private byte[] slotLevels = new byte[7];

	public final byte[] getSlotLevels() {
		return this.slotLevels;
	}

	/**
	 * The array is kept as given; the getters read indexes 0 to 6, so it needs at least seven
	 * entries.
	 */
	public final void setSlotLevels(byte[] levels) {
		this.slotLevels = levels;
	}

	public final Vector getMounts() {
		return this.mounts;
	}

	/**
	 * Empties the existing Vectors in place, so any caller still holding the list from getItems or
	 * getMounts sees it cleared.
	 */
	public final void reset() {
		if (this.items == null)
			this.items = new Vector();
		else
			this.items.removeAllElements();
		if (this.skills == null)
			this.skills = new Vector(5);
		else
			this.skills.removeAllElements();
		if (this.mounts == null)
			this.mounts = new Vector(5);
		else
			this.mounts.removeAllElements();
		for (int i = 0; i < this.slotLevels.length; i++)
			this.slotLevels[i] = 0;
	}

	public final void addMount(Mount mount) {
		if (this.mounts == null)
			this.mounts = new Vector(5);
		this.mounts.addElement(mount);
	}

	public final void addItem(Equipment item) {
		if (this.items == null)
			this.items = new Vector();
		this.items.addElement(item);
	}

	public final ActionResult equip(Equipment source) {
		if (source == null) {
			return new ActionResult(false, "无装备");
		}
		// Each rejection returns false with a message and changes nothing. An owner of 0 lets any
		// unit wear the item; otherwise the owner must equal unitIndex + 1.
		if (source.getType() != GameConfig.equipmentType) {
			return new ActionResult(false, "不可装备!");
		}
		if (source.getGrade() > this.level) {
			return new ActionResult(false, "您的等级不够！");
		}
		if (source.getOwner() != 0 && source.getOwner() != this.unitIndex + 1) {
			return new ActionResult(false, "此人不能使用该装备！");
		}
		if (this.items == null) {
			this.items = new Vector();
		}
		// Taken before items change. The current total minus the stored bonus gives a base, and
		// after the swap the bonus is reset to the new total minus that base. Example: attack 50
		// with bonus 10 gives a base of 40, and if the new set totals 58 the bonus becomes 18.
		int baseAttack = getAttack() - this.attackBonus;
		int baseSpeed = getSpeed() - this.speedBonus;
		boolean res = true;
		int i = 0;
		while (this.items != null && i < this.items.size()) {
			Equipment equipped = (Equipment) this.items.elementAt(i);
			// A worn item with the same id is taken off and sent back to the bag, and res turns
			// false so the caller can tell a replacement from a first fit.
			if (equipped.getItemId() == source.getItemId()) {
				if (equipped != null) {
					if (this.items != null) {
						this.items.removeElement(equipped);
					}
					GameCanvas.returnToBag(equipped);
				}
				res = false;
			}
			i++;
		}
		// One unit leaves the bag stack. A stack of 3 leaves 2 in the bag while a one-count copy
		// is worn; a stack of 1 drops to 0 and is removed from the bag.
		Equipment newItem = Equipment.copy(source);
		newItem.setCount(1);
		source.setCount(source.getCount() - 1);
		if (source.getCount() == 0) {
			GameCanvas.bag.removeElement(source);
		}
		this.items.addElement(newItem);
		this.attackBonus = getAttack() - baseAttack;
		this.speedBonus = getSpeed() - baseSpeed;
		return new ActionResult(res, "已装备上" + newItem.getName());
	}

	/**
	 * Only takes the item out of the list; it neither returns it to the bag nor recomputes
	 * attackBonus or speedBonus.
	 */
	public final void removeItem(Equipment item) {
		if (item == null) {
			return;
		}
		if (this.items != null) {
			this.items.removeElement(item);
		}
	}

	/**
	 * Returns the first worn item with that id, or null when there is none or items is null.
	 */
	public final Equipment findItem(int itemId) {
		for (int i = 0; this.items != null && i < this.items.size(); i++) {
			Equipment eq = (Equipment) this.items.elementAt(i);
			if (eq.getItemId() == itemId) {
				return eq;
			}
		}
		return null;
	}

	public final Vector getItems() {
		return this.items;
	}

	public final int getAttack() {
		int total = 0;
		for (int i = 0; this.items != null && i < this.items.size(); i++) {
			Equipment eq = (Equipment) this.items.elementAt(i);
			total += eq.getAttack();
			for (int j = 0; j < eq.childCount(); j++) {
				Equipment child = (Equipment) eq.getChildren().elementAt(j);
				total += child.getAttack();
			}
		}
		if (this.slotLevels[0] != 0) {
			total += RpgUtil.getRewardByType(0, this.slotLevels[0] - 1);
		}
		return this.attack + total;
	}

	public final int getSpeed() {
		int total = 0;
		for (int i = 0; this.items != null && i < this.items.size(); i++) {
			Equipment eq = (Equipment) this.items.elementAt(i);
			total += eq.getSpeed();
			for (int j = 0; j < eq.childCount(); j++) {
				Equipment child = (Equipment) eq.getChildren().elementAt(j);
				total += child.getSpeed();
			}
		}

		if (this.slotLevels[1] != 0) {
			total += RpgUtil.getRewardByType(1, this.slotLevels[1] - 1);
		}
		return this.speed + total;
	}

	public final int getMaxHp() {
		int total = 0;
		for (int i = 0; this.items != null && i < this.items.size(); i++) {
			Equipment eq = (Equipment) this.items.elementAt(i);
			total += eq.getHp();
			for (int j = 0; j < eq.childCount(); j++) {
				Equipment child = (Equipment) eq.getChildren().elementAt(j);
				total += child.getHp();
			}
		}

		if (this.slotLevels[2] != 0) {
			total += RpgUtil.getRewardByType(2, this.slotLevels[2] - 1);
		}
		return this.baseHp + total;
	}

	/**
	 * Moves left equal moveLimit plus item and reward move, minus steps already taken, plus
	 * moveBonus. With a limit of 4, +1 from items, 2 steps moved and no bonus, it gives 3.
	 */
	public final int getMoveLeft() {
		int total = 0;
		for (int i = 0; this.items != null && i < this.items.size(); i++) {
			Equipment eq = (Equipment) this.items.elementAt(i);
			total += eq.getMove();
			for (int j = 0; j < eq.childCount(); j++) {
				Equipment child = (Equipment) eq.getChildren().elementAt(j);
				total += child.getMove();
			}
		}

		if (this.slotLevels[3] != 0) {
			total += RpgUtil.getRewardByType(3, this.slotLevels[3] - 1);
		}

		return this.moveLimit + total - this.movedSteps + this.moveBonus;
	}

	public final int getInitiative() {
		int total = 0;
		for (int i = 0; this.items != null && i < this.items.size(); i++) {
			Equipment eq = (Equipment) this.items.elementAt(i);
			total += eq.getInitiative();
			for (int j = 0; j < eq.childCount(); j++) {
				Equipment child = (Equipment) eq.getChildren().elementAt(j);
				total += child.getInitiative();
			}
		}

		if (this.slotLevels[4] != 0) {
			total += RpgUtil.getRewardByType(4, this.slotLevels[4] - 1);
		}
		return this.initiative + total;
	}

	public final int getArmor() {
		int total = 0;

		for (int i = 0; this.items != null && i < this.items.size(); i++) {
			Equipment eq = (Equipment) this.items.elementAt(i);
			total += eq.getArmor();
			for (int j = 0; j < eq.childCount(); j++) {
				Equipment child = (Equipment) eq.getChildren().elementAt(j);
				total += child.getArmor();
			}
		}

		if (this.slotLevels[5] != 0) {
			total += RpgUtil.getRewardByType(5, this.slotLevels[5] - 1);
		}
		return this.armor + total;
	}

	public final int getEvasion() {
		int total = 0;

		for (int i = 0; this.items != null && i < this.items.size(); i++) {
			Equipment eq = (Equipment) this.items.elementAt(i);
			total += eq.getEvasion();
			for (int j = 0; j < eq.childCount(); j++) {
				Equipment child = (Equipment) eq.getChildren().elementAt(j);
				total += child.getEvasion();
			}
		}

		if (this.slotLevels[6] != 0) {
			total += RpgUtil.getRewardByType(6, this.slotLevels[6] - 1);
		}
		return this.evasion + total;
	}

	public final Mount getMount() {
		return this.mount;
	}

	public Hero(String name, Image avatar) {
		super(name, avatar);
	}

	public final void setMount(Mount mount) {
		this.mount = mount;
	}
}
