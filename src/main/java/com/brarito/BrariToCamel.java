/*
 * A camel subclass that a player tames by using a cactus on it and then orders to stay or follow.
 * mobInteract handles taming, the order toggle and mounting, and it sets orderedToStay and resets
 * stationaryTicks. customServerAiStep reads both fields each server tick to keep a staying camel
 * still, and later lets it sit. FollowOwnerGoal reads orderedToStay to decide whether to walk to
 * the owner. Both fields are saved and loaded with the entity, and riding an owned camel is 35%
 * faster unless the rider sprints.
 */
package com.brarito;

import java.util.EnumSet;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class BrariToCamel extends Camel {
	/**
	 * Defaults to true, so a newly tamed camel, or one loaded without saved data, stays put.
	 */
	private boolean orderedToStay = true;
	/**
	 * Counts server ticks spent staying, and is reset to 0 whenever the order changes so the
	 * standing period restarts.
	 */
	private int stationaryTicks;

	public BrariToCamel(EntityType<? extends Camel> type, Level level) {
		super(type, level);
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		// Priority 1 runs ahead of goals registered with larger numbers that also claim movement
		// or looking.
		this.goalSelector.addGoal(1, new FollowOwnerGoal(this));
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		ItemStack held = player.getItemInHand(hand);

		// Taming with a cactus
		if (!this.hasBrariToOwner() && held.is(Items.CACTUS)) {
			if (!this.level().isClientSide()) {
				// Checked only on the server; if the player already owns 5 or more, the cactus is
				// not used up and the interaction fails.
				if (BrariToMod.countOwnedCamels(player) >= 5) {
					player.sendSystemMessage(Component.literal("You can only tame 5 Silk Road camels at once."));
					return InteractionResult.FAIL;
				}

				this.setOwner(player);
				this.setPersistenceRequired();
				// Equips a saddle so the camel can be ridden right away.
				this.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
				this.orderedToStay = true;
				this.sitDown();
				this.usePlayerItem(player, hand, held);
				this.level().broadcastEntityEvent(this, (byte) 7);
			}

			// Also returned on the client, so using a cactus on an untamed camel never falls
			// through to the vanilla interaction.
			return InteractionResult.SUCCESS;
		}

		// hasBrariToOwner is checked first, so getOwnerReference is never used while it is null.
		boolean isOwner = this.hasBrariToOwner() && this.getOwnerReference().matches(player);
		// Sneaking owner toggles between staying and following
		if (isOwner && player.isShiftKeyDown()) {
			if (!this.level().isClientSide()) {
				this.orderedToStay = !this.orderedToStay;
				this.stationaryTicks = 0;
				if (this.orderedToStay) {
					// Stopping navigation at once halts any path the follow goal had started.
					this.getNavigation().stop();
					this.standUp();
				} else {
					this.standUp();
				}
			}

			return InteractionResult.SUCCESS;
		}

		// A plain, non-sneaking use by the owner on an adult switches it to following and leaves
		// mounting to vanilla; a removed saddle is put back first.
		if (isOwner && !this.isBaby()) {
			if (this.getItemBySlot(EquipmentSlot.SADDLE).isEmpty()) {
				this.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
			}
			this.orderedToStay = false;
			this.stationaryTicks = 0;
			this.standUpInstantly();
		}

		return super.mobInteract(player, hand);
	}

	@Override
	public boolean isSaddled() {
		// Always reports saddled, so vanilla saddle checks pass even when the slot is empty.
		return true;
	}

	@Override
	protected float getRiddenSpeed(Player player) {
		float vanillaSpeed = super.getRiddenSpeed(player);
		// Example: a vanilla speed of 0.1 becomes 0.135 when the rider is not sprinting; sprinting
		// keeps 0.1.
		return this.hasBrariToOwner() && !player.isSprinting() ? vanillaSpeed * 1.35f : vanillaSpeed;
	}

	public boolean isOrderedToStay() {
		return this.orderedToStay;
	}

	public boolean hasBrariToOwner() {
		return this.getOwnerReference() != null;
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);

		if (!this.hasBrariToOwner()) {
			return;
		}

		if (!this.orderedToStay) {
			this.stationaryTicks = 0;
			// With a rider, the camel stands instantly even mid-transition; without one, it stands
			// up normally.
			if (this.isVehicle() && (this.isCamelSitting() || this.isInPoseTransition())) {
				this.standUpInstantly();
			} else if (this.isCamelSitting()) {
				this.standUp();
			}
			return;
		}

		this.getNavigation().stop();
		++this.stationaryTicks;

		// Stay standing for a while, then occasionally sit down
		if (this.stationaryTicks < 1_000) {
			if (this.isCamelSitting()) {
				this.standUp();
			}
			return;
		}

		// After that, each tick has a 1 in 200 chance to sit, about 10 seconds on average.
		if (!this.isCamelSitting() && this.getRandom().nextInt(200) == 0) {
			this.sitDown();
		}
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putBoolean("BrariToOrderedToStay", this.orderedToStay);
		output.putInt("BrariToStationaryTicks", this.stationaryTicks);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Falls back to the older "BrariToOrderedToSit" key
		this.orderedToStay = input.getBooleanOr("BrariToOrderedToStay", input.getBooleanOr("BrariToOrderedToSit", true));
		this.stationaryTicks = input.getIntOr("BrariToStationaryTicks", 0);
	}

	private static final class FollowOwnerGoal extends Goal {
		private final BrariToCamel camel;
		private LivingEntity owner;

		private FollowOwnerGoal(BrariToCamel camel) {
			this.camel = camel;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			this.owner = this.camel.getOwner();
			// 16.0 is a squared distance, so following starts only when the owner is more than 4
			// blocks away.
			return this.camel.hasBrariToOwner() && !this.camel.isOrderedToStay() && this.owner != null && !this.owner.isSpectator() && this.camel.distanceToSqr(this.owner) > 16.0;
		}

		@Override
		public boolean canContinueToUse() {
			// Stops within 2.5 blocks (6.25 squared), or when the path is done; the gap from 4
			// blocks keeps it from starting and stopping at one distance.
			return this.owner != null
				&& this.owner.isAlive()
				&& !this.camel.isOrderedToStay()
				&& this.camel.distanceToSqr(this.owner) > 6.25
				&& !this.camel.getNavigation().isDone();
		}

		@Override
		public void start() {
			this.camel.standUp();
		}

		@Override
		public void stop() {
			// Clearing owner makes tick do nothing until canUse fetches the owner again.
			this.owner = null;
			this.camel.getNavigation().stop();
		}

		@Override
		public void tick() {
			if (this.owner == null) {
				return;
			}

			this.camel.getLookControl().setLookAt(this.owner, 10.0F, this.camel.getMaxHeadXRot());
			// Re-paths every tick toward the owner's current position at speed modifier 2.0.
			this.camel.getNavigation().moveTo(this.owner, 2.0);
		}
	}
}
