// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** A trader that leaves when its despawn delay runs out. */
public class WanderingTrader extends Mob {
	private MerchantOffers offers = new MerchantOffers();
	private int despawnDelay;

	public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
		super(type, level);
	}

	public void setDespawnDelay(int despawnDelay) {
		this.despawnDelay = despawnDelay;
	}

	public int getDespawnDelay() {
		return this.despawnDelay;
	}

	public void overrideOffers(MerchantOffers offers) {
		this.offers = offers;
	}

	public MerchantOffers getOffers() {
		return this.offers;
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		if (this.despawnDelay > 0 && --this.despawnDelay == 0) {
			this.discard();
		}
	}
}
