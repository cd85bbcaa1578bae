package com.bridania.entities;

/**
 * 推荐批次（bookcmt/get 的 batchList 项，存入 MApplication.CommendBatch）
 */
public class AppBatchNo {
}
