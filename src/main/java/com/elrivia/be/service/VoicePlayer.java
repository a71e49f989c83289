package com.elrivia.be.service;

/**
 * The voice player shared through BWApplication.getVoicePlayer(). No member of it is called yet.
 */
public class VoicePlayer {
}
