// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
	/** Forward input: above 0 while the player presses forward. */
	public float zza;
	private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
	private final List<Component> systemMessages = new ArrayList<>();
	private boolean shiftKeyDown;
	private boolean sprinting;

	/**
	 * The game's player also takes a game profile, while this stub takes only the level.
	 */
	public Player(Level level) {
		super(EntityTypes.PLAYER, level);
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return this.hands.getOrDefault(hand, ItemStack.EMPTY);
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		this.hands.put(hand, stack);
	}

	public boolean isShiftKeyDown() {
		return this.shiftKeyDown;
	}

	public void setShiftKeyDown(boolean shiftKeyDown) {
		this.shiftKeyDown = shiftKeyDown;
	}

	public boolean isSprinting() {
		return this.sprinting;
	}

	public void setSprinting(boolean sprinting) {
		this.sprinting = sprinting;
	}

	/**
	 * Messages are kept in this list rather than sent to a client as the game does for a server
	 * player.
	 */
	public void sendSystemMessage(Component message) {
		this.systemMessages.add(message);
	}

	public List<Component> getSystemMessages() {
		return this.systemMessages;
	}
}
