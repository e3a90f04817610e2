/*
 * Mutable holder for one particle's position, speed, scale, rotation speed and c_clockwize flag,
 * all public, defaulting to zero, scale 1 and flag true.
 */
package org.dradelor.videoeditor.database;

public class ParticleEntity {
	public float speedx = 0.0f;
	public float speedy = 0.0f;
	public float positionx = 0.0f;
	public float positiony = 0.0f;
	//scale
	public float scale = 1.0f;
	//Current rotation speed
	public float rotationSpeed = 0.0f;
	public boolean c_clockwize = true;
	
	public ParticleEntity(){
		;
	}
	
	/**
	 * Arguments come positions first, unlike the field order.
	 */
	public ParticleEntity(float _positionx, 
			float _positiony, 
			float _speedx, 
			float _speedy, 
			float _rotationspeed,
			float _scale,
			boolean _c_clockwise){
		speedx = _speedx;
		speedy = _speedy;
		positionx = _positionx;
		positiony = _positiony;
		rotationSpeed = _rotationspeed;
		this.scale = _scale;
		this.c_clockwize = _c_clockwise;
	}
}
