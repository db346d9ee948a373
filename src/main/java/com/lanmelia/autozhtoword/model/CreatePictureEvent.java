/*
 * Event carrying one int id, assigned in the constructor and kept in a public field.
 */
package com.lanmelia.autozhtoword.model;

public class CreatePictureEvent {

    public CreatePictureEvent(int pCreatePictureId) {
        createPictureId = pCreatePictureId;
    }

    public int createPictureId;
}
