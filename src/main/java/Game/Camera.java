package Game;

public final class Camera {

    public GameCanvas2 target;
    // positions are fixed point with 8 fractional bits
    public int x;
    public int y;
    public int centerX;
    public int centerY;
    public int speed;
    public int limit;

    public Camera(int screenWidth, int screenHeight) {
        this.speed = 2;
        this.target = null;
        this.centerX = screenWidth >> 1;
        this.centerY = screenHeight >> 1;
        // 2560 << 2 = 10240, which is 40 pixels in 8-bit fixed point.
        this.limit = 2560;
        this.limit <<= 2;
        // Takes whole pixels, so the camera starts at the screen centre.
        this.setPosition(this.centerX, this.centerY);
    }

    public final void setPosition(int x, int y) {
        this.x = x << 8;
        this.y = y << 8;
    }

    public final void follow(GameCanvas2 actor, boolean snap) {
        this.target = actor;
        if ((this.target != null) && (snap)) {
            this.setPosition(this.target.posX >> 8, this.target.posY >> 8);
        }
    }

    public final void update() {
        if (this.target == null) {
            return;
        }
        int x = this.target.posX;
        // Bit 0 of flags set aims 40 px left of the target; clear aims 40 px right.
        x += (this.target.flags & 1) != 0 ? -this.limit : this.limit;

        int y = this.target.posY;
        // Only downward velocity leads the camera, by four times vy.
        if (this.target.velY > 0) {
            y += this.target.velY << 2;
        }

        // Closes 1/2^speed of the gap per update; y always uses 1/4. A gap of 1024 moves 256 (1
        // px). Arithmetic shift leaves gaps of 1 to 3 unmoved but moves gaps of -1 to -3 by -1.
        this.x += x - this.x >> this.speed;
        this.y += y - this.y >> 2;
    }
}
