package com.vallavan.lib.minigame.bean;

/** The data of a reply that carries none (coin spending). */
public class EmptyBean {
}
