// Stand-in for Minecraft's Input: the movement keys held and the impulses they give.
package net.minecraft.client.player;

public class Input {
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;
    public float leftImpulse;
    public float forwardImpulse;

    public void tick() {
        forwardImpulse = (up ? 1.0F : 0.0F) - (down ? 1.0F : 0.0F);
        leftImpulse = (left ? 1.0F : 0.0F) - (right ? 1.0F : 0.0F);
    }
}
