package com.norritec.base.support.grid.node;

public class OnlineGridNode {
}
