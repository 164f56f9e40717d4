/*
 * Checks Hero.equip's refusals and acceptance for a level 2 hero, and how the hero's stats add up
 * items, their children and slot levels. Test items go into the static bag, which each test
 * empties first.
 */
package velravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class HeroTest {
    private Hero hero;

    @Before
    public void createHero() {
        // A null image is enough, as nothing is drawn.
        this.hero = new Hero("/unit.ani", null);
        this.hero.level = 2;
        GameCanvas.bag.removeAllElements();
    }

    /**
     * Every test item starts with two copies and 5 attack.
     */
    private static Equipment item(int id, int type, int grade, int owner) {
        Equipment item = new Equipment();
        item.setItemId(id);
        item.setType(type);
        item.setGrade(grade);
        item.setOwner(owner);
        item.setCount(2);
        item.setAttack(5);
        GameCanvas.bag.addElement(item);
        return item;
    }

    /**
     * A refusal must leave the hero with no items and the item's count at 2.
     */
    private void assertRefused(Equipment item, String message) {
        ActionResult result = this.hero.equip(item);
        assertFalse(result.success);
        assertEquals(message, result.message);
        assertEquals(0, this.hero.getItems().size());
        if (item != null) {
            assertEquals(2, item.getCount());
        }
    }

    @Test
    public void equipRefusesWithItsMessageAndChangesNothing() {
        assertRefused(null, "无装备");
        // Null has its own message; the others are refused for their type, for grade 3 above level
        // 2, and for owner 2.
        assertRefused(item(1, GameConfig.sideOne, 0, 0), "不可装备!");
        assertRefused(item(2, GameConfig.equipmentType, 3, 0), "您的等级不够！");
        assertRefused(item(3, GameConfig.equipmentType, 2, 2), "此人不能使用该装备！");
    }

    @Test
    public void equippingAWornItemSendsTheWornOneBackToTheBag() {
        // Grade 2 equals the hero's level and is accepted; one copy leaves the bag and its 5
        // attack is added.
        Equipment sword = item(1, GameConfig.equipmentType, 2, 1);
        assertTrue(this.hero.equip(sword).success);
        assertEquals(1, sword.getCount());
        assertEquals(5, this.hero.getAttack());

        // A second equip of the same item is refused and changes nothing.
        ActionResult again = this.hero.equip(sword);
        assertFalse(again.success);
        assertEquals(1, sword.getCount());
        assertEquals(1, this.hero.getItems().size());
        assertEquals(5, this.hero.getAttack());
    }

    @Test
    public void statsCountItemsTheirChildrenAndSlotLevels() {
        Equipment child = new Equipment();
        child.setAttack(1);
        child.setSpeed(1);
        child.setHp(1);
        child.setMove(1);
        child.setInitiative(1);
        child.setArmor(1);
        child.setEvasion(1);
        Equipment item = new Equipment();
        item.setAttack(10);
        item.setSpeed(10);
        item.setHp(10);
        item.setMove(10);
        item.setInitiative(10);
        item.setArmor(10);
        item.setEvasion(10);
        item.addChild(child);
        this.hero.addItem(item);
        // One level in each of the seven slots.
        this.hero.setSlotLevels(new byte[] {1, 1, 1, 1, 1, 1, 1});
        int[] stats = {this.hero.getAttack(), this.hero.getSpeed(), this.hero.getMaxHp(), this.hero.getMoveLeft(),
                this.hero.getInitiative(), this.hero.getArmor(), this.hero.getEvasion()};
        // Each stat is the item's 10 plus the child's 1 plus that slot's reward, so attack is 10 +
        // 1 + 100 = 111.
        int[] slotRewards = {100, 100, 10, 10, 8, 2, 1};
        for (int i = 0; i < stats.length; ++i) {
            assertEquals(11 + slotRewards[i], stats[i]);
        }

        // A copy has count 1 and shares the child object rather than copying it.
        Equipment copy = Equipment.copy(item);
        assertEquals(1, copy.getCount());
        assertSame(child, copy.getChildren().elementAt(0));
    }
}
