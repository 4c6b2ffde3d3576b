package com.valvovex.model;

public class Placeholder {

}
