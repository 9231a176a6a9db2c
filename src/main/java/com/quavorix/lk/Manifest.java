package com.quavorix.lk;

public final class Manifest {
}
