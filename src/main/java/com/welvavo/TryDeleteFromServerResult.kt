package com.welvavo
