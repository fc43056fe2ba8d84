/*
 * Holds one equippable skin: a looping idle animation and extra shop animations cut from the shop
 * atlas by frame order, two 11-frame colour transitions from the game atlas, a price, and
 * ownership and equipped state. addOrder queues frame orders. assignAllAnimations later turns them
 * into looping animations handed to an AnimatedSkin, so orders must be queued before that call.
 * updateOwnershipStatus moves a locked skin to unlocked once the saved bolt total covers its
 * price, and stores the new state under the item ID.
 */
package com.project.magneto;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;

/**
 * Represents a skin that the player may equip their Magneto with
 * 
*/

public class MagnetoSkin {
    int price;
    
    Hat hat;
    
    /**
     * Joined with itemID to form the shop atlas region name used for the idle and queued
     * animations.
     */
    String filenamePrefix = "magnetoShopAnim_";
    private boolean drawRunningAnimHead = true;
    
    ArrayList<Animation<TextureRegion>> animations = new ArrayList<Animation<TextureRegion>>();
    /**
     * Each entry is a list of frame indices, consumed in insertion order by assignAllAnimations.
     */
    ArrayList<int []> animationOrders = new ArrayList<int[]>();
    private String itemID;
    
    TextureAtlas shopAnimationAtlas;
    
    
    int[] idleOrder;
    Animation<TextureRegion> idle; //representing the idle animation
    private int boltPrice;
    private GameScreen.ItemOwnership ownershipState;
 
    private boolean isEquipped;
    
    float transitionOffset;
    String displayName;
    
        
    
    Animation<TextureRegion> blueToRed;
    Animation<TextureRegion> redToBlue;
    
    public MagnetoSkin(String itemID, int[] idleOrder, float idleFrameDuration, TextureAtlas gameAnimationAtlas, TextureAtlas shopAnimationAtlas) {
        
        this.itemID = itemID;
        this.shopAnimationAtlas = shopAnimationAtlas;
        this.idleOrder = idleOrder;
        // Frames are taken from the shop atlas in the order listed in idleOrder and looped.
        this.idle = new Animation<TextureRegion>(idleFrameDuration, Utils.getInstance().loadTextures(shopAnimationAtlas, filenamePrefix +itemID, idleOrder), 
                Animation.PlayMode.LOOP);
        
        // Every skin starts locked and unequipped, whatever its price.
        ownershipState = GameScreen.ItemOwnership.LOCKED;
        isEquipped = false;
        transitionOffset = 0f;
        displayName = "";
        drawRunningAnimHead = true;
        
        // If loading either item-specific transition throws, both are replaced by the vanilla
        // frames, so the pair always comes from the same source. Each is 11 frames at 0.03s, which
        // plays once in 0.33s.
        try {
            this.blueToRed = new Animation<TextureRegion>(0.03f, Utils.getInstance().loadTextures(gameAnimationAtlas, itemID + "_blueToRed", 11), 
                Animation.PlayMode.NORMAL);
            this.redToBlue = new Animation<TextureRegion>(0.03f, Utils.getInstance().loadTextures(gameAnimationAtlas, itemID + "_redToBlue", 11), 
                Animation.PlayMode.NORMAL);
        } catch (Exception e) {
            this.blueToRed = new Animation<TextureRegion>(0.03f, Utils.getInstance().loadTextures(gameAnimationAtlas, "vanilla_blueToRed", 11), 
                Animation.PlayMode.NORMAL);
            this.redToBlue = new Animation<TextureRegion>(0.03f, Utils.getInstance().loadTextures(gameAnimationAtlas, "vanilla_redToBlue", 11), 
                Animation.PlayMode.NORMAL);
        }


        
    }
    public void setHat(Hat hat) {
        this.hat = hat;
    }
    
    
    public void addOrder(int [] order)
    {
        animationOrders.add(order);
    }
    
    /**
     * Builds one new looping animation per queued order, all with the same frameDuration and prob.
     * With no orders queued, nothing is added. Each call loads the textures and builds the
     * animations again.
     */
    public void assignAllAnimations(AnimatedSkin skin, float frameDuration, float prob) {
        
        for (int [] order : animationOrders) {
            skin.addAnimation(new Animation<TextureRegion>(frameDuration, Utils.getInstance().loadTextures(shopAnimationAtlas, filenamePrefix+itemID, order), 
                Animation.PlayMode.LOOP), prob);
        }
    }
    
    public Animation<TextureRegion> getIdleAnimation() {
        return idle;
    }
    
    public boolean isPurchased() {
        return getOwnershipState() == GameScreen.ItemOwnership.PURCHASED;
    }
    
    public boolean isUnlocked() {
        return getOwnershipState() == GameScreen.ItemOwnership.UNLOCKED;
    }
    public GameScreen.ItemOwnership getOwnershipState() {
        return ownershipState;
    }
    public void setOwnershipState(GameScreen.ItemOwnership state) {
        ownershipState = state;
    }
    
    /**
     * Only a LOCKED skin changes state. getLong returns 0 when "totalBolts" was never stored. For
     * example, price 500 with 620 saved bolts unlocks the skin, and price 0 unlocks even with
     * nothing saved.
     */
    public void updateOwnershipStatus(Preferences prefs)
    {
        if (this.ownershipState == GameScreen.ItemOwnership.LOCKED && getBoltPrice() <= prefs.getLong("totalBolts") && !isPurchased())
        {
            setOwnershipState(GameScreen.ItemOwnership.UNLOCKED);
            // Stores the state's key string under the item ID, the same scheme
            // Main.checkTransaction uses when it records PURCHASED; flush writes it at once.
            prefs.putString(itemID, ownershipState.key);
            prefs.flush();
        }
    }
    /**
     * @return the isEquipped
     */
    public boolean isEquipped() {
        return isEquipped;
    }

    /**
     * @param isEquipped the isEquipped to set
     */
    public void setEquipped(boolean isEquipped) {
        this.isEquipped = isEquipped;
    }
    
    public void setBoltPrice(int boltPrice) {
        this.boltPrice = boltPrice;
    }
    public int getBoltPrice() {
        return boltPrice;
    }
    public String getItemID() {
        return itemID;
    }
    /**
     * @param itemID the itemID to set
     */
    public void setItemID(String itemID) {
        this.itemID = itemID;
    }
    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }
    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public void setTransitionOffset(float transitionOffset) {
        this.transitionOffset = transitionOffset;
    }   
    public void setDrawRunningAnimHead(boolean drawRunningAnimHead) {
        this.drawRunningAnimHead = drawRunningAnimHead;
    }
    public boolean getDrawRunningAnimHead() {
        return drawRunningAnimHead;
    }
    public float getTransitionOffset() {
        return transitionOffset;
    }
}
