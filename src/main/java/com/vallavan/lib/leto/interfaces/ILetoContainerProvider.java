package com.vallavan.lib.leto.interfaces;

/** A screen holding a mini-game container (e.g. LetoWebContainerActivity and its fragment). */
public interface ILetoContainerProvider {

    ILetoContainer getLetoContainer();
}
