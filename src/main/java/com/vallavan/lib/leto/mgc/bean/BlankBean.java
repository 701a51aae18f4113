package com.vallavan.lib.leto.mgc.bean;

/** The data of a reply that carries none (bank account saved). */
public class BlankBean {
}
