// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Mob extends LivingEntity {
	protected final GoalSelector goalSelector = new GoalSelector();
	private final PathNavigation navigation = new PathNavigation(this);
	private final LookControl lookControl = new LookControl();
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private boolean persistenceRequired;
	private boolean baby;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		if (!level.isClientSide()) {
			this.registerGoals();
		}
	}

	protected void registerGoals() {
	}

	/** The host's interaction call when a player uses a hand on this mob. */
	public final InteractionResult interact(Player player, InteractionHand hand) {
		return this.mobInteract(player, hand);
	}

	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	/**
	 * One server tick: goals, then navigation, then customServerAiStep, then the rider's steering
	 * of a saddled mob: along the rider's facing by getRiddenSpeed while the rider presses forward.
	 */
	@Override
	public void tick() {
		this.goalSelector.tick();
		this.navigation.tick();
		this.customServerAiStep((ServerLevel) this.level());
		if (this.getControllingPassenger() instanceof Player rider && this.isSaddled() && rider.zza > 0) {
			double speed = this.getRiddenSpeed(rider);
			double yaw = Math.toRadians(rider.getYRot());
			this.setYRot(rider.getYRot());
			this.setPos(this.getX() - Math.sin(yaw) * speed, this.getY(), this.getZ() + Math.cos(yaw) * speed);
		}
	}

	protected void customServerAiStep(ServerLevel level) {
	}

	protected float getRiddenSpeed(Player player) {
		return (float) this.getAttributeValue("movement_speed");
	}

	public boolean isSaddled() {
		return !this.getItemBySlot(EquipmentSlot.SADDLE).isEmpty();
	}

	public PathNavigation getNavigation() {
		return this.navigation;
	}

	public LookControl getLookControl() {
		return this.lookControl;
	}

	public int getMaxHeadXRot() {
		return 40;
	}

	public void setPersistenceRequired() {
		this.persistenceRequired = true;
	}

	public boolean isPersistenceRequired() {
		return this.persistenceRequired;
	}

	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		this.equipment.put(slot, stack);
	}

	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
	}

	public boolean isBaby() {
		return this.baby;
	}

	public void setBaby(boolean baby) {
		this.baby = baby;
	}

	/** Takes one item from the stack in the player's hand. */
	protected void usePlayerItem(Player player, InteractionHand hand, ItemStack stack) {
		stack.shrink(1);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putBoolean("PersistenceRequired", this.persistenceRequired);
		output.putBoolean("IsBaby", this.baby);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		this.persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
		this.baby = input.getBooleanOr("IsBaby", false);
	}

	/** Turns the mob to face what it looks at. */
	public final class LookControl {
		public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
			Mob.this.setYRot((float) Math.toDegrees(Math.atan2(Mob.this.getX() - entity.getX(), entity.getZ() - Mob.this.getZ())));
		}
	}
}
