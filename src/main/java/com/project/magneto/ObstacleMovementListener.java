/*
 * Callback that MovingObstacle.move fires after a leg restarts.
 */
package com.project.magneto;

interface ObstacleMovementListener {
    void obstacleHitSide();
}
