package com.lb.data.common;

import java.io.Serializable;

/**
 * User's A/B experience sheet, stored in the cluster.
 */
public class ABUserExperience implements Serializable {

    private static final long serialVersionUID = 1L;
}
