package com.oblenix.domain;

/**
 * 站点距离. ReadCardInfoActivity only declares a list of these (pointDiss) and uses no member.
 */
public class PointDis {
}
