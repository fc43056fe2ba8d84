package com.project.magneto;

import com.badlogic.gdx.InputAdapter;

/**
 * Lets only the first finger's touches through; those of any other pointer are consumed here.
 */
public class SingleTouchInputProcessor extends InputAdapter {

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return pointer > 0;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return pointer > 0;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return pointer > 0;
    }
}
