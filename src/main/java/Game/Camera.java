package Game;

public final class Camera {

    private Actor target;
    // positions are fixed point with 8 fractional bits
    public int fixedX;
    public int fixedY;
    public int centerX;
    public int centerY;
    public int shift;
    public int lookAhead;

    public Camera(int screenWidth, int screenHeight) {
        this.shift = 2;
        this.target = null;
        this.centerX = screenWidth >> 1;
        this.centerY = screenHeight >> 1;
        // 2560 << 2 = 10240, which is 40 pixels in 8-bit fixed point.
        this.lookAhead = 2560;
        this.lookAhead <<= 2;
        // Takes whole pixels, so the camera starts at the screen centre.
        this.setPosition(this.centerX, this.centerY);
    }

    public final void setPosition(int x, int y) {
        this.fixedX = x << 8;
        this.fixedY = y << 8;
    }

    public final void setTarget(Actor actor, boolean snap) {
        this.target = actor;
        if ((this.target != null) && (snap)) {
            this.setPosition(this.target.x >> 8, this.target.y >> 8);
        }
    }

    public final void update() {
        if (this.target == null) {
            return;
        }
        int x = this.target.x;
        // Bit 0 of flags set aims 40 px left of the target; clear aims 40 px right.
        x += (this.target.flags & 1) != 0 ? -this.lookAhead : this.lookAhead;

        int y = this.target.y;
        // Only downward velocity leads the camera, by four times vy.
        if (this.target.vy > 0) {
            y += this.target.vy << 2;
        }

        // Closes 1/2^shift of the gap per update; y always uses 1/4. A gap of 1024 moves 256 (1
        // px). Arithmetic shift leaves gaps of 1 to 3 unmoved but moves gaps of -1 to -3 by -1.
        this.fixedX += x - this.fixedX >> this.shift;
        this.fixedY += y - this.fixedY >> 2;
    }
}
