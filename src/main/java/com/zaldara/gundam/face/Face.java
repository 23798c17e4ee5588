package com.zaldara.gundam.face;

/**
 * One face of the picker: a text face (kaomoji) read from a line of the asset face_yan. Picking it
 * inserts its character text into the editor.
 */
public class Face {

	private String character;

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
