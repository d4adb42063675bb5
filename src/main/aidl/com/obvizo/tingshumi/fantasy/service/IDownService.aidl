package com.obvizo.tingshumi.fantasy.service;

interface IDownService
{
	void down();
	void Stop();
	void cancelQueue(int id);
}
