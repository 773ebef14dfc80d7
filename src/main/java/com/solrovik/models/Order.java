package com.solrovik.models;

import java.time.Instant;
import java.util.UUID;

import org.bukkit.Material;

/**
 * One buy order, as it was read from the database. The whole price is taken in escrow when the
 * order is created; the derived values split it into what deliveries have spent and what is left.
 */
public class Order {

    public enum Status { ACTIVE, COMPLETED, EXPIRED, CANCELLED }

    private final int id;
    private final UUID buyerUUID;
    private final String buyerName;
    private final Material material;
    private final int totalAmount;
    private final int filledAmount;
    /** Delivered items the buyer has not collected yet. */
    private final int stashAmount;
    private final double pricePerUnit;
    private final Status status;
    private final Instant expiresAt;

    public Order(int id, UUID buyerUUID, String buyerName, Material material, int totalAmount,
                 int filledAmount, int stashAmount, double pricePerUnit, Status status, Instant expiresAt) {
        this.id = id;
        this.buyerUUID = buyerUUID;
        this.buyerName = buyerName;
        this.material = material;
        this.totalAmount = totalAmount;
        this.filledAmount = filledAmount;
        this.stashAmount = stashAmount;
        this.pricePerUnit = pricePerUnit;
        this.status = status;
        this.expiresAt = expiresAt;
    }

    // ── Derived values ────────────────────────────────────────────────────────

    public int getRemainingAmount() { return totalAmount - filledAmount; }

    public boolean isExpired() { return Instant.now().isAfter(expiresAt); }

    /** The escrow taken when the order was created. */
    public double getTotalCost() { return totalAmount * pricePerUnit; }

    public double getSpentAmount() { return filledAmount * pricePerUnit; }

    public double getUnspentBalance() { return getTotalCost() - getSpentAmount(); }

    // ── Getters ───────────────────────────────────────────────────────────────

    public int getId() { return id; }
    public UUID getBuyerUUID() { return buyerUUID; }
    public String getBuyerName() { return buyerName; }
    public Material getMaterial() { return material; }
    public int getTotalAmount() { return totalAmount; }
    public int getFilledAmount() { return filledAmount; }
    public int getStashAmount() { return stashAmount; }
    public double getPricePerUnit() { return pricePerUnit; }
    public Status getStatus() { return status; }
    public Instant getExpiresAt() { return expiresAt; }
}
