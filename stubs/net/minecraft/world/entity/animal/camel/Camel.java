// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity.animal.camel;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A camel: an owner, sitting and standing with a pose change of 40 ticks to sit and 52 to stand,
 * and an adult without a rider lets a player ride it.
 */
public class Camel extends Mob {
	private static final int SIT_TICKS = 40;
	private static final int STAND_TICKS = 52;
	private EntityReference<LivingEntity> owner;
	private boolean sitting;
	private long lastPoseChangeTick = Long.MIN_VALUE / 2;

	public Camel(EntityType<? extends Camel> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Jump strength, which the game's camel also has, is left out here.
		return new AttributeSupplier.Builder().add("max_health", 32).add("movement_speed", 0.09);
	}

	public void setOwner(LivingEntity owner) {
		this.owner = owner == null ? null : new EntityReference<>(owner.getUUID());
	}

	public EntityReference<LivingEntity> getOwnerReference() {
		return this.owner;
	}

	public LivingEntity getOwner() {
		if (this.owner == null) {
			return null;
		}
		Entity entity = this.level().getEntity(this.owner.uuid());
		return entity instanceof LivingEntity living ? living : null;
	}

	public boolean isCamelSitting() {
		return this.sitting;
	}

	public void sitDown() {
		if (!this.sitting) {
			this.sitting = true;
			this.lastPoseChangeTick = this.level().getGameTime();
		}
	}

	public void standUp() {
		if (this.sitting) {
			this.sitting = false;
			this.lastPoseChangeTick = this.level().getGameTime();
		}
	}

	public void standUpInstantly() {
		this.sitting = false;
		this.lastPoseChangeTick = this.level().getGameTime() - STAND_TICKS;
	}

	public boolean isInPoseTransition() {
		return this.level().getGameTime() - this.lastPoseChangeTick < (this.sitting ? SIT_TICKS : STAND_TICKS);
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// Only one rider fits in this stub, while the game's adult camel seats two; feeding and
		// saddling are not handled here either.
		if (!this.isBaby() && !this.isVehicle() && player.startRiding(this)) {
			return InteractionResult.SUCCESS;
		}
		return super.mobInteract(player, hand);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		if (this.owner != null) {
			output.putString("Owner", this.owner.uuid().toString());
		}
		// Only the sitting flag is saved, so a loaded camel never starts mid-transition; the game
		// saves the pose-change tick instead.
		output.putBoolean("Sitting", this.sitting);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		this.owner = input.getString("Owner").map(text -> new EntityReference<LivingEntity>(UUID.fromString(text))).orElse(null);
		this.sitting = input.getBooleanOr("Sitting", false);
	}
}
